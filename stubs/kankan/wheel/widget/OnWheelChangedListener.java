package kankan.wheel.widget;

/**
 * Stand-in for the android-wheel widget's listener (not served by any package): told when the
 * wheel's current item changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
