package commerce;

/**
 * Where an entitlement is looked at: the Plus page (ByteFormatter.INSTANCE), one right's detail
 * (AccessRight) or the owned content page (BoundaryEntry.INSTANCE).
 */
public interface CommerceDestination {
}
