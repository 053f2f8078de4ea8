/*
 * An empty generic interface that declares no members.
 */
package app.paging;

public interface Loadable<M> {
}
