// Stand-in for AWS Amplify (com.amplifyframework): the exception configure may throw.
package com.amplifyframework

open class AmplifyException(message: String, cause: Throwable?) : Exception(message, cause)
