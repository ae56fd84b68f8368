package t0;

/**
 * Stand-in for the outside library's Source type, which no registry serves: SourceWrappers and
 * SourceDelegate only name it, so it has no members.
 */
public interface Source<T> {
}
