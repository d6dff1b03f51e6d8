// Stand-in for the Bukkit server (stubs/): the state of a block, leading back to its block.
package org.bukkit.block;

public class BlockState {
	private final Block block;

	public BlockState(Block block) {
		this.block = block;
	}

	public Block getBlock() {
		return block;
	}
}
