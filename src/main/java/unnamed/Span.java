/*
 * Package-private data holder: start and end ints plus a selected flag.
 */
package unnamed;

final class Span {
    int start;
    int end;
    boolean selected;
}
