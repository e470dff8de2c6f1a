// A stand-in for the support SDK's knowledge base configuration (the SDK is not served by any
// registry): it only keeps the values it is given.
package ru.eltebex.knowledgebase_sdk.entity

class EltebexKnowledgeBaseConfiguration(val url: String, val knowledgeBaseId: String, val apiToken: String)
