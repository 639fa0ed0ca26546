package u5;

/**
 * Scrambled interface that app.callbacks.ServiceProvider implements: hands out the value kept for
 * a type number.
 */
public interface d_2 {
    c_2 a(int type);
}
