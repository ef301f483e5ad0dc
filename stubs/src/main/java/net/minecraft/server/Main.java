// Stand-in for Minecraft's dedicated server entry: loads the mods as NeoForge does, starts the server in the
// working directory, ticks it in real time and runs each line of standard input as a console command until
// "stop" (or the end of input).
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Main {
    private static final Logger LOGGER = LoggerFactory.getLogger(Main.class);
    private static final String END_OF_INPUT = "\u0000";

    public static void main(String[] args) throws InterruptedException {
        ModLoader.load(Dist.DEDICATED_SERVER);
        MinecraftServer server = new MinecraftServer(Path.of("").toAbsolutePath(), 0L);
        server.start();
        LOGGER.info("Done! For help, type a command; \"stop\" ends the server");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException exception) {
                LOGGER.error("Console input failed", exception);
            }
            lines.add(END_OF_INPUT);
        }, "Server console handler");
        reader.setDaemon(true);
        reader.start();
        boolean running = true;
        while (running) {
            long nextTick = System.nanoTime() + 50_000_000L;
            for (String line = lines.poll(); line != null && running; line = lines.poll()) {
                String command = line.trim();
                if (command.equals("stop") || command.equals(END_OF_INPUT)) {
                    running = false;
                } else if (!command.isEmpty()) {
                    server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
                }
            }
            server.tickServer();
            Thread.sleep(Math.max(0L, (nextTick - System.nanoTime()) / 1_000_000L));
        }
        LOGGER.info("Stopping the server");
        server.stop();
    }
}
