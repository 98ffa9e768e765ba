package commerce;

/** What a commerce load ends in: a CommerceSuccess, or a failure holding its cause. */
public interface CommerceLoadState {
}
