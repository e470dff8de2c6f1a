// A stand-in for the support chat SDK's attached file (the SDK is not served by any registry).
package ru.eltebex.chat_sdk.entity

class EltebexFile(val name: String, val url: String)
