package app.resources;

/**
 * Holds int resource IDs, not values; resolve each ID to read the boolean.
 */
public final class BoolResources
{
  /** The boolean value for determining tablet */
  public static final int is_tablet = 0x7f050005;
}
