/*
 * Inherits all of UnityPlayerNativeAct's behavior unchanged, under this package's class name.
 */
package com.nornelix.fateSbyx.uc;

public class UnityPlayerAct extends UnityPlayerNativeAct{
}
