// Stand-in for the Facebook SDK: what a successful login gives. The token it brings is already the current one.
package com.facebook.login;

public class LoginResult {
}
