/**
 * An empty final class with no members, so nothing in it runs.
 */
public final class ActivationHelper {
}
