package app.ui.models;

/**
 * Sticky bus event: the playing state changed, so lists redraw their equalizer bars.
 */
public class EqualizerEvent {
}
