// Stand-in for dsbridge's CompletionHandler (wendu.dsbridge): how an async native method hands
// its result back to the calling page.
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);

    void complete();

    void setProgressData(T value);
}
