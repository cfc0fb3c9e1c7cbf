// Stand-in for Firebase Storage's reference to a location: see FirebaseStorage.
package com.google.firebase.storage;

public class StorageReference {
}
