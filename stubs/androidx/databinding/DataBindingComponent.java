// Stands in for androidx.databinding.DataBindingComponent (AndroidX data binding runtime, not
// served by any registry): the binding-adapter component type that mappers and bindings pass on.
package androidx.databinding;

public interface DataBindingComponent {
}
