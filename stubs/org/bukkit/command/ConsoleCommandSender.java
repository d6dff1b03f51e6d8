// Stand-in for the Bukkit server (stubs/): the server console as a command sender.
package org.bukkit.command;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class ConsoleCommandSender implements CommandSender {
	/** Every message the console was sent, in order. */
	public final List<String> received = new ArrayList<String>();
	/** Where the messages are printed; none when null. */
	public PrintStream out;

	@Override
	public void sendMessage(String message) {
		received.add(message);
		if (out != null) out.println(message);
	}

	@Override
	public void sendMessage(String[] messages) {
		for (String message : messages) sendMessage(message);
	}
}
