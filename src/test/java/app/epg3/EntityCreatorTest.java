package app.epg3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Application;
import android.os.Parcel;
import android.os.Parcelable;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Opening a film or series page (search results, the TV home rows, the films screen and My Wave put it in the
 * "selected_film" / "selected_serie" extra; FilmDetailsActivity and SerieDetailsActivity read it back) needs the
 * entity's CREATOR to read every field its writeToParcel wrote, in the same place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EntityCreatorTest {

    /** Gives each instance field its own value, so a read in the wrong slot shows. */
    private static <T> T filled(T entity) throws Exception {
        int n = 1;
        for (Field field : fields(entity)) {
            Class<?> type = field.getType();
            n++;
            if (type == int.class || type == Integer.class) {
                field.set(entity, -n);
            } else if (type == long.class || type == Long.class) {
                field.set(entity, n * 10_000_000_019L);
            } else if (type == boolean.class) {
                field.set(entity, true);
            } else {
                field.set(entity, "v" + n);
            }
        }
        return entity;
    }

    private static Field[] fields(Object entity) {
        return java.util.Arrays.stream(entity.getClass().getDeclaredFields())
                .filter(f -> !Modifier.isStatic(f.getModifiers())).toArray(Field[]::new);
    }

    private static void assertComesBackAlike(Parcelable entity) throws Exception {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(entity, 0);
        parcel.setDataPosition(0);
        Object copy = parcel.readParcelable(entity.getClass().getClassLoader());
        assertEquals("whole parcel read", parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
        assertNotSame(entity, copy);
        assertEquals(entity.getClass(), copy.getClass());
        for (Field field : fields(entity)) {
            assertEquals(field.getName(), field.get(entity), field.get(copy));
        }
    }

    @Test
    public void filmsAndSeriesComeBackFieldForField() throws Exception {
        assertComesBackAlike(filled(new FilmEntity()));
        assertComesBackAlike(filled(new SerieEntity()));
    }

    @Test
    public void unsetTextsAndNumbersComeBackUnset() throws Exception {
        // null strings and the nullable fileSize, score and updatedAt (written with writeValue) stay null
        assertComesBackAlike(new FilmEntity());
        assertComesBackAlike(new SerieEntity());
    }
}
