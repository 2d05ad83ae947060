package com.lannoren.vms.data.api.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** An empty map arrives as `[]` (an empty PHP array) and ids may be numbers; both read as strings. */
private fun JsonElement.lenientString(): String? = (this as? JsonPrimitive)?.content

private fun JsonElement.lenientObject(): Map<String, JsonElement> = this as? JsonObject ?: emptyMap()

object LenientStringListMapSerializer : KSerializer<Map<String, List<String>>> {
    private val delegate = MapSerializer(String.serializer(), ListSerializer(String.serializer()))
    override val descriptor: SerialDescriptor = delegate.descriptor
    override fun serialize(encoder: Encoder, value: Map<String, List<String>>) = delegate.serialize(encoder, value)
    override fun deserialize(decoder: Decoder): Map<String, List<String>> =
        (decoder as JsonDecoder).decodeJsonElement().lenientObject().mapValues { (_, v) ->
            (v as? JsonArray)?.mapNotNull { it.lenientString() } ?: emptyList()
        }
}

object LenientStringMapSerializer : KSerializer<Map<String, String>> {
    private val delegate = MapSerializer(String.serializer(), String.serializer())
    override val descriptor: SerialDescriptor = delegate.descriptor
    override fun serialize(encoder: Encoder, value: Map<String, String>) = delegate.serialize(encoder, value)
    override fun deserialize(decoder: Decoder): Map<String, String> =
        (decoder as JsonDecoder).decodeJsonElement().lenientObject()
            .mapNotNull { (k, v) -> v.lenientString()?.let { k to it } }.toMap()
}
