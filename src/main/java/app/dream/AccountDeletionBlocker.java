/*
 * Immutable value pairing a blocker code with a count; equality, hashing and the text form are all
 * built from both fields, and a null code makes equals and hashCode throw.
 */
package app.dream;

public final class AccountDeletionBlocker {
  public final String code;
  public final int count;

  public AccountDeletionBlocker(int count, String code) {
    this.code = code;
    this.count = count;
  }

  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other instanceof AccountDeletionBlocker) {
      AccountDeletionBlocker object = (AccountDeletionBlocker) other;
      if (this.code.equals(object.code) && this.count == object.count) {
        return true;
      }
    }
    return false;
  }

  public final int hashCode() {
    // Count hash plus 31 times the code hash, so equal pairs hash alike; for example count 2 with
    // code hash 10 gives 2 + 310 = 312.
    return Integer.hashCode(this.count) + (this.code.hashCode() * 31);
  }

  public final String toString() {
    StringBuilder sb = new StringBuilder("AccountDeletionBlocker(code=");
    sb.append(this.code);
    sb.append(", count=");
    sb.append(this.count);
    sb.append(')');
    return sb.toString();
  }
}
