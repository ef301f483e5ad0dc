// Stand-in for NeoForge's IPayloadContext: what a payload handler may do on the receiving side.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

public interface IPayloadContext {
    // Runs the task on the receiving side's main thread.
    CompletableFuture<Void> enqueueWork(Runnable task);
}
