// Stand-in (compile only) for Firebase Messaging's in-flight call: nothing in the app runs it.
package com.google.firebase.messaging;

public class n {
}
