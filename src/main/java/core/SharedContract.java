package core;

/** Marks a class as implementing the shared contract; nothing in the app calls a member through it. */
public interface SharedContract {
}
