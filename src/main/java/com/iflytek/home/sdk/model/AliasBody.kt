/*
 * Holds one nullable alias string, serialized under the JSON key alias.
 */
package com.iflytek.home.sdk.model

data class AliasBody(var alias: String?)
