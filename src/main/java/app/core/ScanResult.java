/*
 * Holds one scan outcome: hash, numeric level, label, kind, optional detail and an absolute expiry
 * in epoch milliseconds. forVerdict builds such a record from a verdict and a lifetime in seconds,
 * and the constructor keeps the hash only when it is all hex digits.
 */
package app.core;

public final class ScanResult {
	public final int kind;
	public final int level;
	public final String label;
	public final String detail;
	public final long expiresAt;
	public String hash;

	public static ScanResult forVerdict(String input, int expirySeconds, AppContextHolder.Verdict verdict, String label) {
		int classification;
		if (verdict == AppContextHolder.Verdict.CLEAN) {
			// Clean
			classification = 0;
		} else if (verdict == AppContextHolder.Verdict.INFECTED) {
			// Infected
			classification = 99;
		} else if (verdict == AppContextHolder.Verdict.INFECTED_PUA) {
			// PUA
			classification = 50;
		} else {
			// Any other verdict
			classification = 150;
		}
		// The lifetime in seconds becomes an absolute deadline, e.g. 60 gives now plus 60000 ms;
		// kind is fixed at 2 and detail at null.
		long exp = System.currentTimeMillis() + 1000L * expirySeconds;
		return new ScanResult(input, exp, classification, label, 2, null);
	}

	public ScanResult(String hash, long expiresAt, int level, String label, int kind, String detail) {
		// matches needs the whole string to be hex, so "ab12" is kept while "ab-12" or an empty
		// string becomes "".
		if (!hash.matches("[\\dA-Fa-f]+")) {
			this.hash = "";
		} else {
			this.hash = hash;
		}
		this.expiresAt = expiresAt;
		this.level = level;
		this.label = label;
		this.kind = kind;
		this.detail = detail;
	}
}
