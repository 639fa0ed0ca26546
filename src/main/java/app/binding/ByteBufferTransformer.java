/*
 * Converts a Glide resource according to kind: kind 0 returns it unchanged, and any other kind
 * copies the animated drawable's decoder data into a new BytesResource.
 */
package app.binding;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import animation.FrameLoader;

import common.ArraySlice;

import com.bumptech.glide.load.resource.bytes.BytesResource;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

import util.BufferUtils;

/**
 * 资源转换器
 *
 * <p>kind 为 0 时原样返回资源；否则将动画 Drawable 解码器中的数据复制为字节资源 {@link BytesResource}
 */
public final class ByteBufferTransformer implements ResourceTransformer {
  /**
   * Kind 0 makes transform return its input unchanged, so this shared instance passes resources
   * through.
   */
  public static final ByteBufferTransformer IDENTITY = new ByteBufferTransformer(0);
  public final int kind;

  public ByteBufferTransformer(int kind) {
    this.kind = kind;
  }

  @Nullable
  @Override
  public final Resource transform(Resource resource, final Options nodes) {
    switch (this.kind) {
      case 0:
        return resource;
      default:
        {
          // Any kind other than 0 needs resource.get() to be an GifDrawable with a
          // FrameLoader, or the casts throw ClassCastException.
          final ByteBuffer buffer = ((FrameLoader) ((GifDrawable) resource.get()).state.loader)
              .decoder.data.asReadOnlyBuffer();
          // 读取静态字段，确保缓冲工具类已初始化
          AtomicReference bufferRef = BufferUtils.SHARED_BUFFER;
          ArraySlice slice;
          // Only a writable buffer backed by an array exposes that array; the slice records the
          // array together with the offset and limit read from the buffer.
          if (!buffer.isReadOnly() && buffer.hasArray()) {
            byte[] array = buffer.array();
            int arrayOffset = buffer.arrayOffset();
            int limit = buffer.limit();
            slice = new ArraySlice(array, arrayOffset, limit);
          } else {
            slice = null;
          }
          byte[] bytes;
          // The backing array is reused only when the slice starts at 0 and covers the whole
          // array, for example offset 0 and limit 1024 on a 1024-byte array.
          if (slice != null && slice.offset == 0 && slice.limit == slice.data.length) {
            bytes = buffer.array();
          } else {
            // Copying through a separate view resets only that view's position, so the bytes from
            // 0 up to limit are read (limit 300 gives a 300-byte array).
            ByteBuffer copy = buffer.asReadOnlyBuffer();
            bytes = new byte[copy.limit()];
            ((Buffer) copy).position(0);
            copy.get(bytes);
          }
          return new BytesResource(bytes);
        }
    }
  }
}
