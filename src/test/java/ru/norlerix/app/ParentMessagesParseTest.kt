/*
 * Builds ParentRepositoryImpl over a reflective proxy of ParentApi that answers every call with
 * one canned ConversationsResponseDto, where conversation i carries the i-th given form of
 * messages. It then checks the messages the repository reads from each form. A JSON array, and the
 * same array sent as a string, both yield the user and assistant turns, while blank, cut-off and
 * null forms yield empty lists.
 */
package ru.norlerix.app

import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.norlerix.app.data.remote.ParentApi
import ru.norlerix.app.data.remote.dto.ConversationDto
import ru.norlerix.app.data.remote.dto.ConversationsResponseDto
import ru.norlerix.app.data.repository.ParentRepositoryImpl
import ru.norlerix.app.di.NetworkModule
import ru.norlerix.app.domain.model.ConversationMessage

/** ParentRepositoryImpl's reading of a conversation's messages, in each form the server may send them. */
class ParentMessagesParseTest {
    private fun parsed(vararg forms: JsonElement?): List<List<ConversationMessage>> {
        val reply = ConversationsResponseDto(conversations = forms.mapIndexed { i, m -> ConversationDto(id = i, messages = m) })
        // Only getChildConversations is called; a suspend function may answer at once.
        val api = Proxy.newProxyInstance(ParentApi::class.java.classLoader, arrayOf(ParentApi::class.java)) { _, _, _ -> reply }
        val repository = ParentRepositoryImpl(api as ParentApi, NetworkModule.provideJson())
        // The result comes back in conversation order, so the outer list lines up with forms.
        return runBlocking { repository.getChildConversations(1, 20) }.map { it.messages }
    }

    @Test
    fun messagesFromArrayStringBlankAndMalformed() {
        val array = buildJsonArray {
            add(buildJsonObject { put("role", "system"); put("content", "Ты репетитор") })
            add(buildJsonObject { put("role", "user"); put("content", "2+2?") })
            add(buildJsonObject { put("role", "assistant"); put("content", "4") })
        }
        // The system message is absent from the expected list: only the user and assistant turns
        // are kept.
        val expected = listOf(ConversationMessage("user", "2+2?"), ConversationMessage("assistant", "4"))
        assertEquals(
            listOf(expected, expected, emptyList(), emptyList(), emptyList()),
            parsed(array, JsonPrimitive(array.toString()), JsonPrimitive("  "), JsonPrimitive("[{\"role\":"), null),
        )
    }
}
