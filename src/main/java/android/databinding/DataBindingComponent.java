package android.databinding;

/**
 * The component the data-binding tool generates for an app; the app's layouts use no instance
 * binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
