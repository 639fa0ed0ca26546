/*
 * Immutable entry pairing an input class and an output class with the ResourceTransformer that
 * converts between them.
 */
package app.binding;

/**
 * 转换器注册条目，关联源类、目标类和转换器
 */
public final class TransformerEntry {
  public final Class inputClass;
  public final Class outputClass;
  public final ResourceTransformer transformer;

  public TransformerEntry(Class inputClass, Class outputClass, ResourceTransformer transformer) {
    this.inputClass = inputClass;
    this.outputClass = outputClass;
    this.transformer = transformer;
  }
}
