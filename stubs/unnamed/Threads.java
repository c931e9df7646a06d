/*
 * Stand-in for an R8-renamed Kotlin helper (kotlin.concurrent.thread): starts a named thread.
 */
package unnamed;

public final class Threads {
    private Threads() {}

    public static Thread startNamed(String name, Runnable block) {
        Thread thread = new Thread(block, name);
        thread.start();
        return thread;
    }
}
