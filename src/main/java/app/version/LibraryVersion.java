/*
 * Immutable holder for a library name and version that rejects null for either. It compares by
 * value against any LibraryInfo through its getters, and hashes the same two fields so equal
 * objects get equal hashes.
 */
package app.version;

/**
 * Simple value object to hold library information for a particular library.
 */
public final class LibraryVersion extends LibraryInfo {

  public final String libraryName;

  public final String version;

  public LibraryVersion(String name, String version) {
    // Both fields are checked in the constructor, so equals, hashCode and toString can dereference
    // them without null checks.
    if (name == null) {
      throw new NullPointerException("Null libraryName");
    }
    this.libraryName = name;
    if (version == null) {
      throw new NullPointerException("Null version");
    }
    this.version = version;
  }

  @Override
  public String getLibraryName() {
    return libraryName;
  }

  @Override
  public String getVersion() {
    return version;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any LibraryInfo counts, not just LibraryVersion, so this matches another implementation
    // whose getters return equal strings.
    if (o instanceof LibraryInfo) {
      LibraryInfo that = (LibraryInfo) o;
      return this.libraryName.equals(that.getLibraryName())
          && this.version.equals(that.getVersion());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiply-then-XOR over the two fields: h = ((1 * 1000003) ^ nameHash) * 1000003 ^
    // versionHash, using int overflow.
    int h = 1;
    h *= 1000003;
    h ^= libraryName.hashCode();
    h *= 1000003;
    h ^= version.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "LibraryVersion{" + "libraryName=" + libraryName + ", version=" + version + "}";
  }
}
