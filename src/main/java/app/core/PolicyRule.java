package app.core;

/**
 * A parental-control policy rule.
 */
public final class PolicyRule {
}
