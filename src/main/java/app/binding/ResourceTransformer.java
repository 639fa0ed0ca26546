package app.binding;

import androidx.annotation.Nullable;

import options.ImageOptions;

import resource.ResourceHandle;

/**
 * 资源转换接口
 */
public interface ResourceTransformer {

  /**
   * 转换资源
   *
   * @param resource 原始资源
   * @param options 配置选项
   * @return 转换后的资源，可能为 null
   */
  @Nullable
  ResourceHandle transform(ResourceHandle resource, ImageOptions options);
}
