/*
 * Fixes Parser's first type argument to xi2, leaving only the result type T open.
 */
package com.yandex.metrica.core.api

import o.xi2

interface JsonParser<T> : Parser<xi2, T>
