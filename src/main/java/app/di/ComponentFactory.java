package app.di;

/**
 * Builds the object a component provides.
 */
public interface ComponentFactory {

    Object provide();
}
