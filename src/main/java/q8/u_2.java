package q8;

public interface u_2 {
    boolean b(Object o);
}
