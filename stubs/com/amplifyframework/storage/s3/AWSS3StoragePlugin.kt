// Stand-in for AWS Amplify's S3 storage plugin: storage is the catalogue server (see Amplify.Storage).
package com.amplifyframework.storage.s3

class AWSS3StoragePlugin
