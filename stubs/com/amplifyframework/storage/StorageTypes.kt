// Stand-in for AWS Amplify storage types: a listed object key, and the storage error.
package com.amplifyframework.storage

import com.amplifyframework.AmplifyException

class StorageItem(val key: String)

class StorageException(message: String, cause: Throwable?) : AmplifyException(message, cause)
