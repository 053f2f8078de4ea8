/*
 * Base for location listener registrations, holding a public active flag that starts true and that
 * LocationSubscription.g clears.
 */
package app.results;

public abstract class ListenerBase implements k5.n {
    public boolean active;

    public ListenerBase() {
        this.active = true;
    }
}
