/*
 * Models a nested settings tree and converts each level to and from JSON by hand. A root holds
 * Common, which groups content filtering (an enabled flag plus a String-to-Boolean map), time
 * controls (a weekly Quota of enabled/duration per day and a weekly Curfew of from/until ranges
 * per day) and application control (an app map plus an allow_unknown flag). Each class pairs
 * writeJson with readJson. writeJson opens an object, names each member through FieldNameWriter by
 * a numeric id and hands nested values to adapters from TypeAdapterResolver. readJson walks an
 * object's members, turns each name into an id through FieldNameReader and switches on it, passing
 * the same Gson down so nested classes are read through gson.getAdapter. All nested types are
 * inner, not static, classes, so each instance belongs to an enclosing instance of the class above
 * it.
 */
package com.telteno.ms.cosmos;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.Map;
import java.util.Vector;

import core.BooleanMapAdapter;
import app.core.FieldNameReader;
import app.core.FieldNameWriter;
import core.MapAdapter;
import app.core.TypeAdapterResolver;
import core.VectorAdapter;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.JsonReader;

public class CosmosMergedValues {

	/**
	 * Stays null until readJson sees id 46 with a non-null value or a caller assigns it.
	 */
	public Common common;

	/**
	 * Emits an object with at most one member, common, under id 41. The nested object comes from
	 * the adapter TypeAdapterResolver returns; Common.writeJson is not called here.
	 */
	public final void writeJson(Gson gson, JsonWriter writer, FieldNameWriter f) throws IOException {
		writer.beginObject();

		if ((Object) this != common) { // common
			f.writeFieldName(writer, 41);
			TypeAdapterResolver.resolveAdapter(gson, Common.class, common).write(writer, common);
		}
		writer.endObject();
	}

	/**
	 * beginObject throws IllegalStateException unless the next token starts an object. Each member
	 * name then becomes an id, only id 46 is kept as common and every other member is skipped. A
	 * repeated member overwrites the earlier value.
	 */
	public final void readJson(Gson gson, JsonReader reader, FieldNameReader f) throws IOException {
		reader.beginObject();

		while (reader.hasNext()) {
			int id = f.readFieldId(reader);

			// peek does not consume the value, so the switch can still read it. For JSON null it
			// consumes the token with nextNull, keeping the reader lined up on the next member
			// name.
			boolean isNotNull = reader.peek() != JsonToken.NULL;
			switch (id) {

				case 46:
					if (isNotNull) {
						common = gson.getAdapter(Common.class).read(reader);
					} else {
						common = null;
						reader.nextNull();
					}
					break;

				default:
					// skipValue consumes the whole value, nested objects and arrays included, so
					// unknown members leave the stream aligned.
					reader.skipValue();
			}
		}

		// Reached only once hasNext is false, so the next token is the closing brace endObject
		// expects.
		reader.endObject();
	}

	/**
	 * Being an inner class, a Common can only be built with new from an enclosing
	 * CosmosMergedValues instance, and likewise for each nested class toward its outer class.
	 */
	public class Common {

		public Content content;

		public Time time;

		public Applications applications;

		/**
		 * Writes content, time and applications in that fixed order under ids 17, 24 and 3, each
		 * through the adapter resolved for its declared class and current value.
		 */
		public final void writeJson(Gson gson, JsonWriter writer, FieldNameWriter f) throws IOException {
			writer.beginObject();

			if ((Object) this != content) { // content
				f.writeFieldName(writer, 17);
				TypeAdapterResolver.resolveAdapter(gson, Content.class, content).write(writer, content);
			}

			if ((Object) this != time) { // time
				f.writeFieldName(writer, 24);
				TypeAdapterResolver.resolveAdapter(gson, Time.class, time).write(writer, time);
			}

			if ((Object) this != applications) { // applications
				f.writeFieldName(writer, 3);
				TypeAdapterResolver.resolveAdapter(gson, Applications.class, applications).write(writer, applications);
			}

			writer.endObject();
		}

		/**
		 * Members may come in any order: ids 28, 40 and 14 fill content, time and applications,
		 * and a JSON null sets that field to null.
		 */
		public final void readJson(Gson gson, JsonReader reader, FieldNameReader f) throws IOException {
			reader.beginObject();

			while (reader.hasNext()) {
				int id = f.readFieldId(reader);

				boolean isNotNull = reader.peek() != JsonToken.NULL;
				switch (id) {

					case 28:
						if (isNotNull) {
							content = gson.getAdapter(Content.class).read(reader);
						} else {
							content = null;
							reader.nextNull();
						}
						break;

					case 40:
						if (isNotNull) {
							time = gson.getAdapter(Time.class).read(reader);
						} else {
							time = null;
							reader.nextNull();
						}
						break;

					case 14:
						if (isNotNull) {
							applications = gson.getAdapter(Applications.class).read(reader);
						} else {
							applications = null;
							reader.nextNull();
						}
						break;

					case 16:
						// loops forever on this id
						while (true) {
							reader.peek();
						}

					default:
						reader.skipValue();
				}
			}

			reader.endObject();
		}

		public class Content {

			/**
			 * Primitive, so it is always written, and a JSON null on reading leaves its previous
			 * value, false on a new instance.
			 */
			public boolean enabled;

			public Map<String, Boolean> allowedCategories;

			/**
			 * Writes enabled first under id 16, then allowedCategories under id 27 through the
			 * adapter resolved from a new BooleanMapAdapter and the map itself.
			 */
			public final void writeJson(Gson gson, JsonWriter writer, FieldNameWriter f) throws IOException {
				writer.beginObject();

				f.writeFieldName(writer, 16);
				writer.value(enabled);

				if (this != allowedCategories) { // allowedCategories
					f.writeFieldName(writer, 27);
					TypeAdapterResolver.resolveTypeAdapter(gson, new BooleanMapAdapter(), allowedCategories).write(writer, allowedCategories);
				}

				writer.endObject();
			}

			public final void readJson(Gson gson, JsonReader reader, FieldNameReader f) throws IOException {
				reader.beginObject();

				while (reader.hasNext()) {
					int id = f.readFieldId(reader);

					boolean isNotNull = reader.peek() != JsonToken.NULL;
					switch (id) {

						case 29:
							if (isNotNull) {
								// A fresh BooleanMapAdapter is passed to getAdapter on each read,
								// and the result replaces the whole map rather than merging
								// entries into it.
								allowedCategories = gson.getAdapter(new BooleanMapAdapter()).read(reader);
							} else {
								allowedCategories = null;
								reader.nextNull();
							}
							break;

						case 10:
							if (isNotNull) {
								// Gson's Boolean adapter also accepts a string token via
								// Boolean.parseBoolean, so "TRUE" gives true and "yes" gives
								// false. The null check matters because that adapter returns null
								// for JSON null, which would fail when unboxed into the primitive.
								enabled = gson.getAdapter(Boolean.class).read(reader);
							} else {
								reader.nextNull();
							}
							break;

						case 13:
							// loops forever on this id
							while (true) {
								reader.peek();
							}

						default:
							reader.skipValue();
					}
				}

				reader.endObject();
			}
		}

		public class Time {

			public boolean enabled;

			public Quota quota;

			public Curfew curfew;

			/**
			 * Always emits enabled under id 16, then the quota and curfew objects under ids 14 and
			 * 6.
			 */
			public final void writeJson(Gson gson, JsonWriter writer, FieldNameWriter f) throws IOException {
				writer.beginObject();

				f.writeFieldName(writer, 16);
				writer.value(enabled);

				if ((Object) this != quota) { // quota
					f.writeFieldName(writer, 14);
					TypeAdapterResolver.resolveAdapter(gson, Quota.class, quota).write(writer, quota);
				}

				if ((Object) this != curfew) { // curfew
					f.writeFieldName(writer, 6);
					TypeAdapterResolver.resolveAdapter(gson, Curfew.class, curfew).write(writer, curfew);
				}

				writer.endObject();
			}

			/**
			 * Ids 48, 10 and 5 fill curfew, enabled and quota. As in the other readers, a null
			 * leaves enabled unchanged but clears the object fields.
			 */
			public final void readJson(Gson gson, JsonReader reader, FieldNameReader f) throws IOException {
				reader.beginObject();

				while (reader.hasNext()) {
					int id = f.readFieldId(reader);

					boolean isNotNull = reader.peek() != JsonToken.NULL;
					switch (id) {

						case 48:
							if (isNotNull) {
								curfew = gson.getAdapter(Curfew.class).read(reader);
							} else {
								curfew = null;
								reader.nextNull();
							}
							break;

						case 10:
							if (isNotNull) {
								enabled = gson.getAdapter(Boolean.class).read(reader);
							} else {
								reader.nextNull();
							}
							break;

						case 5:
							if (isNotNull) {
								quota = gson.getAdapter(Quota.class).read(reader);
							} else {
								quota = null;
								reader.nextNull();
							}
							break;

						case 13:
							// loops forever on this id
							while (true) {
								reader.peek();
							}

						default:
							reader.skipValue();
					}
				}

				reader.endObject();
			}

			/**
			 * Holds one QuotaDay per weekday, each in its own field, plus an enabled flag that is
			 * written first.
			 */
			public class Quota {

				public boolean enabled;

				public QuotaDay monday;
				public QuotaDay tuesday;
				public QuotaDay wednesday;
				public QuotaDay thursday;
				public QuotaDay friday;
				public QuotaDay saturday;
				public QuotaDay sunday;

				/**
				 * Looks the day up by reflection on Quota's declared fields, so day must match a
				 * field name exactly. "monday" returns that field, but "Monday" raises
				 * NoSuchFieldException, "enabled" fails the cast with ClassCastException and a
				 * null day raises NullPointerException. All are caught, printed to standard error
				 * and give null.
				 */
				public QuotaDay getDay(String day) {
					QuotaDay value = null;
					try {
						value = (QuotaDay)Quota.class.getDeclaredField(day).get(this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Null means either an unknown name or an unset day; the result alone cannot
					// tell the two apart.
					return value;
				}

				/**
				 * Emits enabled, then monday through sunday in calendar order under ids 13, 5, 42,
				 * 35, 12, 19 and 11.
				 */
				public final void writeJson(Gson gson, JsonWriter writer, FieldNameWriter f) throws IOException {
					writer.beginObject();

					f.writeFieldName(writer, 16);
					writer.value(enabled);

					if ((Object) this != monday) { // monday
						f.writeFieldName(writer, 13);
						TypeAdapterResolver.resolveAdapter(gson, QuotaDay.class, monday).write(writer, monday);
					}

					if ((Object) this != tuesday) { // tuesday
						f.writeFieldName(writer, 5);
						TypeAdapterResolver.resolveAdapter(gson, QuotaDay.class, tuesday).write(writer, tuesday);
					}

					if ((Object) this != wednesday) { // wednesday
						f.writeFieldName(writer, 42);
						TypeAdapterResolver.resolveAdapter(gson, QuotaDay.class, wednesday).write(writer, wednesday);
					}

					if ((Object) this != thursday) { // thursday
						f.writeFieldName(writer, 35);
						TypeAdapterResolver.resolveAdapter(gson, QuotaDay.class, thursday).write(writer, thursday);
					}

					if ((Object) this != friday) { // friday
						f.writeFieldName(writer, 12);
						TypeAdapterResolver.resolveAdapter(gson, QuotaDay.class, friday).write(writer, friday);
					}

					if ((Object) this != saturday) { // saturday
						f.writeFieldName(writer, 19);
						TypeAdapterResolver.resolveAdapter(gson, QuotaDay.class, saturday).write(writer, saturday);
					}

					if ((Object) this != sunday) { // sunday
						f.writeFieldName(writer, 11);
						TypeAdapterResolver.resolveAdapter(gson, QuotaDay.class, sunday).write(writer, sunday);
					}

					writer.endObject();
				}

				/**
				 * Reading uses its own id set: 34, 43, 38, 20, 21, 39 and 22 map monday through
				 * sunday, and 10 maps enabled.
				 */
				public final void readJson(Gson gson, JsonReader reader, FieldNameReader f) throws IOException {
					reader.beginObject();

					while (reader.hasNext()) {
						int id = f.readFieldId(reader);

						boolean isNotNull = reader.peek() != JsonToken.NULL;
						switch (id) {

							case 20:
								if (isNotNull) {
									thursday = gson.getAdapter(QuotaDay.class).read(reader);
								} else {
									thursday = null;
									reader.nextNull();
								}
								break;

							case 21:
								if (isNotNull) {
									friday = gson.getAdapter(QuotaDay.class).read(reader);
								} else {
									friday = null;
									reader.nextNull();
								}
								break;

							case 22:
								if (isNotNull) {
									sunday = gson.getAdapter(QuotaDay.class).read(reader);
								} else {
									sunday = null;
									reader.nextNull();
								}
								break;

							case 34:
								if (isNotNull) {
									monday = gson.getAdapter(QuotaDay.class).read(reader);
								} else {
									monday = null;
									reader.nextNull();
								}
								break;

							case 38:
								if (isNotNull) {
									wednesday = gson.getAdapter(QuotaDay.class).read(reader);
								} else {
									wednesday = null;
									reader.nextNull();
								}
								break;

							case 39:
								if (isNotNull) {
									saturday = gson.getAdapter(QuotaDay.class).read(reader);
								} else {
									saturday = null;
									reader.nextNull();
								}
								break;

							case 43:
								if (isNotNull) {
									tuesday = gson.getAdapter(QuotaDay.class).read(reader);
								} else {
									tuesday = null;
									reader.nextNull();
								}
								break;

							case 10:
								if (isNotNull) {
									enabled = gson.getAdapter(Boolean.class).read(reader);
								} else {
									reader.nextNull();
								}
								break;

							case 45:
								// loops forever on this id
								while (true) {
									reader.peek();
								}

							default:
								reader.skipValue();
						}
					}

					reader.endObject();
				}

				/**
				 * One day's entry: an enabled flag and an int duration, both primitives, so both
				 * are always written.
				 */
				public class QuotaDay {
					public boolean enabled;
					public int duration;

					/**
					 * Takes no Gson because both members go straight to the writer.
					 */
					public final void writeJson(JsonWriter writer, FieldNameWriter f) throws IOException {
						writer.beginObject();

						f.writeFieldName(writer, 16);
						writer.value(enabled);

						f.writeFieldName(writer, 28);
						// Integer.valueOf selects JsonWriter.value(Number), which writes the
						// decimal text, e.g. 90.
						writer.value(Integer.valueOf(duration));

						writer.endObject();
					}

					/**
					 * Ids 6 and 10 fill duration and enabled; a JSON null leaves either at its
					 * previous value, 0 or false on a new instance.
					 */
					public final void readJson(Gson gson, JsonReader reader, FieldNameReader f) throws IOException {
						reader.beginObject();

						while (reader.hasNext()) {
							int id = f.readFieldId(reader);

							boolean isNotNull = reader.peek() != JsonToken.NULL;
							switch (id) {

								case 6:
									if (isNotNull) {
										// nextInt accepts a number or a numeric string, so 90 and
										// "90" both give 90. Values such as 1.5 or 3000000000 make
										// it throw NumberFormatException, which is rethrown as
										// Gson's JsonSyntaxException.
										try { duration = reader.nextInt(); } catch (NumberFormatException e) { throw new JsonSyntaxException(e); }
									} else {
										reader.nextNull();
									}
									break;

								case 10:
									if (isNotNull) {
										enabled = gson.getAdapter(Boolean.class).read(reader);
									} else {
										reader.nextNull();
									}
									break;

								case 0:
									// loops forever on this id
									while (true) {
										reader.peek();
									}

								default:
									reader.skipValue();
							}
						}

						reader.endObject();
					}
				}
			}

			/**
			 * Mirrors Quota with a CurfewDay per weekday; getDay, the write ids and the read ids
			 * are the same as Quota's.
			 */
			public class Curfew {

				public CurfewDay getDay(String day) {
					CurfewDay value = null;
					try {
						// Searches only Curfew's own declared fields, so a member of another class
						// such as "ranges" is not found and yields null.
						value = (CurfewDay)Curfew.class.getDeclaredField(day).get(this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return value;
				}

				public boolean enabled;

				public CurfewDay monday;
				public CurfewDay tuesday;
				public CurfewDay wednesday;
				public CurfewDay thursday;
				public CurfewDay friday;
				public CurfewDay saturday;
				public CurfewDay sunday;

				public final void writeJson(Gson gson, JsonWriter writer, FieldNameWriter f) throws IOException {
					writer.beginObject();

					f.writeFieldName(writer, 16);
					writer.value(enabled);

					if ((Object) this != monday) { // monday
						f.writeFieldName(writer, 13);
						TypeAdapterResolver.resolveAdapter(gson, CurfewDay.class, monday).write(writer, monday);
					}

					if ((Object) this != tuesday) { // tuesday
						f.writeFieldName(writer, 5);
						TypeAdapterResolver.resolveAdapter(gson, CurfewDay.class, tuesday).write(writer, tuesday);
					}

					if ((Object) this != wednesday) { // wednesday
						f.writeFieldName(writer, 42);
						TypeAdapterResolver.resolveAdapter(gson, CurfewDay.class, wednesday).write(writer, wednesday);
					}

					if ((Object) this != thursday) { // thursday
						f.writeFieldName(writer, 35);
						TypeAdapterResolver.resolveAdapter(gson, CurfewDay.class, thursday).write(writer, thursday);
					}

					if ((Object) this != friday) { // friday
						f.writeFieldName(writer, 12);
						TypeAdapterResolver.resolveAdapter(gson, CurfewDay.class, friday).write(writer, friday);
					}

					if ((Object) this != saturday) { // saturday
						f.writeFieldName(writer, 19);
						TypeAdapterResolver.resolveAdapter(gson, CurfewDay.class, saturday).write(writer, saturday);
					}

					if ((Object) this != sunday) { // sunday
						f.writeFieldName(writer, 11);
						TypeAdapterResolver.resolveAdapter(gson, CurfewDay.class, sunday).write(writer, sunday);
					}

					writer.endObject();
				}

				public final void readJson(Gson gson, JsonReader reader, FieldNameReader f) throws IOException {
					reader.beginObject();

					while (reader.hasNext()) {
						int id = f.readFieldId(reader);

						boolean isNotNull = reader.peek() != JsonToken.NULL;
						switch (id) {

							case 20:
								if (isNotNull) {
									thursday = gson.getAdapter(CurfewDay.class).read(reader);
								} else {
									thursday = null;
									reader.nextNull();
								}
								break;

							case 21:
								if (isNotNull) {
									friday = gson.getAdapter(CurfewDay.class).read(reader);
								} else {
									friday = null;
									reader.nextNull();
								}
								break;

							case 22:
								if (isNotNull) {
									sunday = gson.getAdapter(CurfewDay.class).read(reader);
								} else {
									sunday = null;
									reader.nextNull();
								}
								break;

							case 34:
								if (isNotNull) {
									monday = gson.getAdapter(CurfewDay.class).read(reader);
								} else {
									monday = null;
									reader.nextNull();
								}
								break;

							case 38:
								if (isNotNull) {
									wednesday = gson.getAdapter(CurfewDay.class).read(reader);
								} else {
									wednesday = null;
									reader.nextNull();
								}
								break;

							case 39:
								if (isNotNull) {
									saturday = gson.getAdapter(CurfewDay.class).read(reader);
								} else {
									saturday = null;
									reader.nextNull();
								}
								break;

							case 43:
								if (isNotNull) {
									tuesday = gson.getAdapter(CurfewDay.class).read(reader);
								} else {
									tuesday = null;
									reader.nextNull();
								}
								break;

							case 10:
								if (isNotNull) {
									enabled = gson.getAdapter(Boolean.class).read(reader);
								} else {
									reader.nextNull();
								}
								break;

							case 45:
								// loops forever on this id
								while (true) {
									reader.peek();
								}

							default:
								reader.skipValue();
						}
					}

					reader.endObject();
				}

				/**
				 * One day's curfew as a Vector of Range entries, written under id 45 and read from
				 * id 31.
				 */
				public class CurfewDay {
					public Vector<Range> ranges;

					public final void writeJson(Gson gson, JsonWriter writer, FieldNameWriter f) throws IOException {
						writer.beginObject();

						if ((Object) this != ranges) { // ranges
							f.writeFieldName(writer, 45);
							TypeAdapterResolver.resolveTypeAdapter(gson, new VectorAdapter(), ranges).write(writer, ranges);
						}
						writer.endObject();
					}

					public final void readJson(Gson gson, JsonReader reader, FieldNameReader f) throws IOException {
						reader.beginObject();

						while (reader.hasNext()) {
							int id = f.readFieldId(reader);

							boolean isNotNull = reader.peek() != JsonToken.NULL;
							switch (id) {

								case 31:
									if (isNotNull) {
										// A non-null array replaces ranges wholesale; decoding the
										// elements is left to the adapter obtained with
										// VectorAdapter.
										ranges = gson.getAdapter(new VectorAdapter()).read(reader);
									} else {
										ranges = null;
										reader.nextNull();
									}
									break;

								case 0:
									// loops forever on this id
									while (true) {
										reader.peek();
									}

								default:
									reader.skipValue();
							}
						}

						reader.endObject();
					}

					/**
					 * Holds two int bounds, from and until, stored exactly as read.
					 */
					public class Range {
						public int from;
						public int until;

						/**
						 * Writes from under id 2 and until under id 40; both are always present
						 * since they are primitives.
						 */
						public final void writeJson(JsonWriter writer, FieldNameWriter f) throws IOException {
							writer.beginObject();

							f.writeFieldName(writer, 2);
							writer.value(Integer.valueOf(from));

							f.writeFieldName(writer, 40);
							writer.value(Integer.valueOf(until));

							writer.endObject();
						}

						/**
						 * Takes no Gson since both members are read with nextInt. Ids 2 and 8 fill
						 * from and until, and a JSON null leaves either at its previous value.
						 */
						public final void readJson(JsonReader reader, FieldNameReader f) throws IOException {
							reader.beginObject();

							while (reader.hasNext()) {
								int id = f.readFieldId(reader);

								boolean isNotNull = reader.peek() != JsonToken.NULL;
								switch (id) {

									case 2:
										if (isNotNull) {
											try { from = reader.nextInt(); } catch (NumberFormatException e) { throw new JsonSyntaxException(e); }
										} else {
											reader.nextNull();
										}
										break;

									case 8:
										if (isNotNull) {
											// Same conversion as from: 1320 or "1320" gives 1320,
											// while 13.5 throws NumberFormatException, rethrown as
											// JsonSyntaxException.
											try { until = reader.nextInt(); } catch (NumberFormatException e) { throw new JsonSyntaxException(e); }
										} else {
											reader.nextNull();
										}
										break;

									case 36:
										// loops forever on this id
										while (true) {
											reader.peek();
										}

									default:
										reader.skipValue();
								}
							}

							reader.endObject();
						}
					}
				}
			}
		}

		public class Applications {

			public Control control;

			/**
			 * Writes its only member, control, under id 33.
			 */
			public final void writeJson(Gson gson, JsonWriter writer, FieldNameWriter f) throws IOException {
				writer.beginObject();

				if ((Object) this != control) { // control
					f.writeFieldName(writer, 33);
					TypeAdapterResolver.resolveAdapter(gson, Control.class, control).write(writer, control);
				}
				writer.endObject();
			}

			/**
			 * Only id 17 is kept, filling control or clearing it on JSON null.
			 */
			public final void readJson(Gson gson, JsonReader reader, FieldNameReader f) throws IOException {
				reader.beginObject();

				while (reader.hasNext()) {
					int id = f.readFieldId(reader);

					boolean isNotNull = reader.peek() != JsonToken.NULL;
					switch (id) {

						case 17:
							if (isNotNull) {
								control = gson.getAdapter(Control.class).read(reader);
							} else {
								control = null;
								reader.nextNull();
							}
							break;

						case 13:
							// loops forever on this id
							while (true) {
								reader.peek();
							}

						default:
							reader.skipValue();
					}
				}

				reader.endObject();
			}

			public class Control {

				public boolean enabled;
				/**
				 * Keyed by String with ControlApp values; each read replaces the whole map.
				 */
				public Map<String, ControlApp> map;
				public boolean allow_unknown;

				/**
				 * Writes enabled (id 16), then map (id 48) through the adapter resolved from a new
				 * MapAdapter, then allow_unknown (id 20). The two flags are always written.
				 */
				public final void writeJson(Gson gson, JsonWriter writer, FieldNameWriter f) throws IOException {
					writer.beginObject();

					f.writeFieldName(writer, 16);
					writer.value(enabled);

					if (this != map) { // map
						f.writeFieldName(writer, 48);
						TypeAdapterResolver.resolveTypeAdapter(gson, new MapAdapter(), map).write(writer, map);
					}

					f.writeFieldName(writer, 20);
					writer.value(allow_unknown);

					writer.endObject();
				}

				/**
				 * Ids 10, 3 and 19 fill enabled, map and allow_unknown. The order of the cases
				 * does not matter, since Java jumps to the case that matches the value.
				 */
				public final void readJson(Gson gson, JsonReader reader, FieldNameReader f) throws IOException {
					reader.beginObject();

					while (reader.hasNext()) {
						int id = f.readFieldId(reader);

						boolean isNotNull = reader.peek() != JsonToken.NULL;
						switch (id) {

							case 45:
								// loops forever on this id
								while (true) {
									reader.peek();
								}

							case 19:
								if (isNotNull) {
									// A JSON null leaves allow_unknown unchanged rather than
									// resetting it to false.
									allow_unknown = gson.getAdapter(Boolean.class).read(reader);
								} else {
									reader.nextNull();
								}
								break;

							case 3:
								if (isNotNull) {
									map = gson.getAdapter(new MapAdapter()).read(reader);
								} else {
									map = null;
									reader.nextNull();
								}
								break;

							case 10:
								if (isNotNull) {
									enabled = gson.getAdapter(Boolean.class).read(reader);
								} else {
									reader.nextNull();
								}
								break;

							default:
								reader.skipValue();
						}
					}

					reader.endObject();
				}

				public class ControlApp {
					@SerializedName("package") public String packageId;
					public boolean allowed;
					public boolean time_limited;

					/**
					 * Writes packageId under id 32, then allowed (37) and time_limited (21).
					 * JsonWriter.value(String) writes JSON null when packageId is null.
					 */
					public final void writeJson(JsonWriter writer, FieldNameWriter f) throws IOException {
						writer.beginObject();

						if ((Object) this != packageId) { // packageId
							f.writeFieldName(writer, 32);
							writer.value(packageId);
						}

						f.writeFieldName(writer, 37);
						writer.value(allowed);

						f.writeFieldName(writer, 21);
						writer.value(time_limited);

						writer.endObject();
					}

					/**
					 * Ids 4, 1 and 33 fill packageId, allowed and time_limited; the two flags keep
					 * their previous value on JSON null.
					 */
					public final void readJson(Gson gson, JsonReader reader, FieldNameReader f) throws IOException {
						reader.beginObject();

						while (reader.hasNext()) {
							int id = f.readFieldId(reader);

							boolean isNotNull = reader.peek() != JsonToken.NULL;
							switch (id) {

								case 4:
									// nextString also returns a number as its text, so 42 becomes
									// "42", and a boolean true is stored as "true". An object or
									// array makes nextString throw IllegalStateException.
									if (isNotNull) {
										// the value may also arrive as a boolean
										if (reader.peek() != JsonToken.BOOLEAN)
											packageId = reader.nextString();
										else
											packageId = Boolean.toString(reader.nextBoolean());
									} else {
										// Unlike the two flags, packageId is cleared on JSON null.
										packageId = null;
										reader.nextNull();
									}
									break;

								case 33:
									if (isNotNull) {
										time_limited = gson.getAdapter(Boolean.class).read(reader);
									} else {
										reader.nextNull();
									}
									break;

								case 1:
									if (isNotNull) {
										allowed = gson.getAdapter(Boolean.class).read(reader);
									} else {
										reader.nextNull();
									}
									break;

								case 0:
									// loops forever on this id
									while (true) {
										reader.peek();
									}

								default:
									reader.skipValue();
							}
						}

						reader.endObject();
					}
				}
			}
		}
	}
}
