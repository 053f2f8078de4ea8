/*
 * Component factory that builds a LibraryVersion for a fixed library name. When i is called, the
 * value from container.c(Context.class) goes to the resolver, and the resolver's result becomes
 * the version. A null result makes the LibraryVersion constructor throw NullPointerException.
 */
package app.version;

import android.content.Context;

import p8.q_2;

/**
 * Factory that creates a library version.
 */
public final class LibraryVersionComponent implements p8.e {

  public final String libraryName;

  public final LibraryVersionComponents.NameResolver<Context> resolver;

  public LibraryVersionComponent(String libraryName, LibraryVersionComponents.NameResolver<Context> resolver) {
    this.libraryName = libraryName;
    this.resolver = resolver;
  }

  @Override
  public final Object i(q_2 container) {
    Context context = container.c(Context.class);
    String version = resolver.resolveName(context);
    return new LibraryVersion(libraryName, version);
  }
}
