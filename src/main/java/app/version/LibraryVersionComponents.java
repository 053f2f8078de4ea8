package app.version;

import android.content.Context;

import p8.ComponentDefinition;
import p8.InstanceFactory;
import p8.k_2;

public final class LibraryVersionComponents {

  public interface NameResolver<T> {

    String resolveName(Context context);
  }

  /**
   * Creates a component that just provides the given constant library version.
   */
  public static ComponentDefinition<?> constantVersionComponent(
      String libraryName, String libraryVersion) {
    // Built up front, so a null name or version throws when the component is defined, not when it
    // is looked up.
    LibraryVersion libraryVersionInfo = new LibraryVersion(libraryName, libraryVersion);
    ComponentDefinition.Builder builder = ComponentDefinition.builder(LibraryInfo.class);
    builder.type = 1;
    builder.factory = new InstanceFactory(libraryVersionInfo);
    return builder.build();
  }

  /**
   * Creates a component that depends on the Context and asks the given resolver for the version.
   */
  public static ComponentDefinition<?> contextualVersionComponent(
      String libraryName, NameResolver<Context> nameResolver) {
    ComponentDefinition.Builder builder = ComponentDefinition.builder(LibraryInfo.class);
    builder.type = 1;
    // Declares the Context.class entry that LibraryVersionComponent reads from the container when
    // it builds the version.
    builder.add(new k_2(1, 0, Context.class));
    // Null checks on the name and version are deferred until this factory runs.
    builder.factory = new LibraryVersionComponent(libraryName, nameResolver);
    return builder.build();
  }
}
