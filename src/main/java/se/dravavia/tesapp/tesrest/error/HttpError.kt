/*
 * Extracts an HTTP status code from a Retrofit error or an RxJava composite of errors, returning
 * -1 when none is found.
 */
package se.dravavia.tesapp.tesrest.error

import io.reactivex.exceptions.CompositeException
import retrofit2.HttpException

object HttpError {

    fun getHttpErrorCode(throwable: Throwable): Int {
        return if (throwable is HttpException) {
            throwable.code()
        } else if (throwable is CompositeException) {
            val exceptions: MutableList<out Throwable> = throwable.exceptions
            // Duplicate codes collapse, so two 404s give 404, while 404 and 500 give -1.
            exceptions.filterIsInstance<HttpException>().map { it.code() }.toSet().toList().let { errorCodes ->
                return if (errorCodes.size == 1) errorCodes[0] else -1
            }
        } else {
            -1
        }
    }

}
