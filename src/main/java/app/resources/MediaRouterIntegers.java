package app.resources;

/** The integer values defining Media Router durations and delays in milliseconds */
public final class MediaRouterIntegers
{
  /** mr_cast_volume_slider_layout_animation_duration_ms */
  public static final int mr_cast_volume_slider_layout_animation_duration_ms = 0x7f0b0017;
  /** mr_controller_volume_group_list_animation_duration_ms */
  public static final int mr_controller_volume_group_list_animation_duration_ms = 0x7f0b0018;
  /** mr_controller_volume_group_list_fade_in_duration_ms */
  public static final int mr_controller_volume_group_list_fade_in_duration_ms = 0x7f0b0019;
  /** mr_controller_volume_group_list_fade_out_duration_ms */
  public static final int mr_controller_volume_group_list_fade_out_duration_ms = 0x7f0b001a;
  /** mr_update_routes_delay_ms */
  public static final int mr_update_routes_delay_ms = 0x7f0b001b;
}
