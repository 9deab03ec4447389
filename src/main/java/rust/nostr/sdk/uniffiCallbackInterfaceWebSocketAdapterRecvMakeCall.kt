/*
 * Suspends until a WebSocketAdapter's recv returns, then returns that message.
 */
package rust.nostr.sdk

internal suspend fun `uniffiCallbackInterfaceWebSocketAdapterRecvMakeCall`(adapter: WebSocketAdapter) : WebSocketMessage {
    
        return adapter.`recv`(
        )
    
}
