package app.layers;

/**
 * A layer that a transform can be applied to.
 */
public class Layer {
}
