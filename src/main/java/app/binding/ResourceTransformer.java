package app.binding;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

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
  Resource transform(Resource resource, Options options);
}
