package commerce;

/**
 * What a piece of content needs before it can be used: nothing (FreeAccessTier.INSTANCE) or an
 * access right to one content code (ContentRef).
 */
public interface RegistrationTask {
}
