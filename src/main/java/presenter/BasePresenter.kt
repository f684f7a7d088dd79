/*
 * Presenters keep their view here and send requests through request. request checks for the view
 * when the answer arrives, not when it was sent, so detaching before a slow reply drops that
 * reply.
 */
package presenter

/** Holds the attached view; server answers reach it on the main thread and are dropped once it is detached. */
abstract class BasePresenter<V : Any> {
    protected var view: V? = null
        private set

    fun attachView(view: V) {
        this.view = view
    }

    fun detachView() {
        view = null
    }

    /** Calls [path] off the main thread; then [ok] with the answer, or [fail] on an error, if a view is attached. */
    protected fun <T> request(
        path: String, params: Map<String, Any?>, cls: Class<T>, fail: (V.() -> Unit)? = null, ok: V.(T) -> Unit
    ) = Api.async({ Api.call(path, params, cls) }) { answer ->
        val v = view ?: return@async
        // Null covers both a thrown error and an answer without data; without fail, the view hears
        // nothing.
        if (answer == null) fail?.invoke(v) else v.ok(answer)
    }
}
