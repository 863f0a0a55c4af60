// Stand-in for AWS Amplify's Cognito auth plugin: the catalogue server needs no sign-in; adding it changes nothing.
package com.amplifyframework.auth.cognito

class AWSCognitoAuthPlugin
