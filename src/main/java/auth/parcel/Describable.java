/*
 * Contract for types that can return a text description of themselves.
 */
package auth.parcel;

public interface Describable {
	String describe();
}
