// Stand-in for Play services' ResultCallback (obfuscated auu): receives a games call's result.
package unnamed;

public interface auu<R> {
    void a(R result);
}
