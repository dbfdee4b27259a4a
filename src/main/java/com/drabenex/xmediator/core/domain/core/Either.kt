/*
 * A two-sided result type with builders and combinators. map and flatMap run their transform only
 * on a success and pass an error through, rebuilt around the same value. onError and onSuccess run
 * a side effect and return the receiver, and fold turns either side into one value.
 */
package com.drabenex.xmediator.core.domain.core

/**
 * The result of an operation that either failed with an [Error] or produced a [Success] value.
 */
sealed class Either<out E, out S> {

    data class Error<out E, out S>(val error: E) : Either<E, S>()

    data class Success<out E, out S>(val value: S) : Either<E, S>()

    companion object {
        /** The bidder networks' spelling of an error. */
        fun <E> Left(error: E): Either<E, Nothing> = Error(error)
    }
}

fun <E> error(error: E): Either.Error<E, Nothing> = Either.Error(error)

fun <S> success(value: S): Either.Success<Nothing, S> = Either.Success(value)

/**
 * JvmName keeps this receiver form from clashing on the JVM with the top-level error function
 * above, which has the same erased signature.
 */
@JvmName("asError")
fun <E> E.error(): Either.Error<E, Nothing> = Either.Error(this)

@JvmName("asSuccess")
fun <S> S.success(): Either.Success<Nothing, S> = Either.Success(this)

inline fun <E, S, T> Either<E, S>.map(transform: (S) -> T): Either<E, T> = when (this) {
    is Either.Error -> Either.Error(error)
    is Either.Success -> Either.Success(transform(value))
}

inline fun <E, S, T> Either<E, S>.flatMap(transform: (S) -> Either<E, T>): Either<E, T> = when (this) {
    is Either.Error -> Either.Error(error)
    is Either.Success -> transform(value)
}

/** Other spellings of flatMap and map that some adapters use. */
inline fun <E, S, T> Either<E, S>.chain(transform: (S) -> Either<E, T>): Either<E, T> = flatMap(transform)

inline fun <E, S, T> Either<E, S>.flatMapSuccess(transform: (S) -> Either<E, T>): Either<E, T> = flatMap(transform)

/**
 * Despite the name, these take plain lambdas, but because they are inline a suspend call inside
 * the transform works when the caller is itself suspending.
 */
inline fun <E, S, T> Either<E, S>.flatMapSuspend(transform: (S) -> Either<E, T>): Either<E, T> = flatMap(transform)

inline fun <E, S, T> Either<E, S>.mapSuspend(transform: (S) -> T): Either<E, T> = map(transform)

inline fun <E, S> Either<E, S>.onError(action: (E) -> Unit): Either<E, S> {
    if (this is Either.Error) action(error)
    return this
}

inline fun <E, S> Either<E, S>.onSuccess(action: (S) -> Unit): Either<E, S> {
    if (this is Either.Success) action(value)
    return this
}

inline fun <E, S, T> Either<E, S>.fold(onError: (E) -> T, onSuccess: (S) -> T): T = when (this) {
    is Either.Error -> onError(error)
    is Either.Success -> onSuccess(value)
}
