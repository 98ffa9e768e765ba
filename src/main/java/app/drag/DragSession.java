package app.drag;

/**
 * Named only in BackgroundHelper's abstract callback signatures; nothing in the app implements or
 * calls those, so the type has no members.
 */
public abstract class DragSession {
}
