/*
 * Runs a Bukkit plugin that keeps, for each player, a heart balance plus playtime and join
 * counters in hearts.yml, with reward rules in config.yml. onEnable loads both files through
 * Configurations, fills in default rules, registers the join listener and, if enabled, a task that
 * counts online seconds. The join handler creates profiles and pays milestone hearts. Commands let
 * admins adjust, inspect or clear balances, and let players view, give and spend hearts. All of
 * this works on the static config and hearts objects in memory, and hearts.yml is written to disk
 * only in onDisable.
 */
package hearts;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	/**
	 * Static so the scheduled task and every command share the same loaded objects.
	 */
	public static Configurations con;
	public static YamlConfiguration config;
	public static YamlConfiguration hearts;
	
	@Override
	public void onEnable() {
		con = new Configurations(Bukkit.getServer().getPluginManager().getPlugin("Hearts"));
		config = con.createConfig("config.yml");
		hearts = con.createConfig("hearts.yml");
		// Needs con and config set above, since it reads config and saves through con.
		registerToConfig();
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		if(config.getBoolean("heart-receiving.playtime.enabled")) {
			// Scheduled only here, so changing the flag takes effect on the next enable. With 20
			// ticks between runs, the counter tracks seconds only while the server holds 20 ticks
			// per second.
			// counts online seconds for every player with a profile
			Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
				
				@Override
				public void run() {
					for(Player p : Bukkit.getOnlinePlayers()) {
						if(hearts.contains(p.getUniqueId().toString())) {
							hearts.set(p.getUniqueId().toString() + ".playtime.time", hearts.getInt(p.getUniqueId().toString() + ".playtime.time")+1);
						}
					}
				}
			}, 0L, 20L);
		}
	}
	
	@Override
	public void onDisable() {
		// Puts the static object back into the tracked map before saving, because a reload in
		// Configurations could have replaced the map's entry and the edits made here would
		// otherwise not be written.
		con.configs.put(con.getFile("hearts.yml"), hearts);
		con.saveConfig("hearts.yml");
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Each handled command returns true even on errors, so Bukkit shows no usage text of its
		// own. Only an unmatched name falls through to return false.
		if(cmd.getName().equalsIgnoreCase("givehearts")) { 
			if(!sender.hasPermission("hearts.admin")) {
				sender.sendMessage(ChatColor.RED + "You cannot use this command!");
				return true;
			}else if(args.length != 2) {
				sender.sendMessage(ChatColor.RED + "usage: /givehearts <Player> <amount>");
				return true;
			}
			Player target = Bukkit.getPlayer(args[0]);
			// getPlayer finds only online players, and the target must also already have a
			// profile.
			if(target == null || !hearts.contains(target.getUniqueId().toString())) {
				sender.sendMessage(ChatColor.RED + "Player " + args[0] + " not found!");
				return true;
			}
			try {
				// The amount is parsed before set runs, so a non-numeric amount throws before
				// anything changes and ends in the usage message below.
				hearts.set(target.getUniqueId().toString() + ".hearts", hearts.getInt(target.getUniqueId().toString() + ".hearts") + Integer.parseInt(args[1]));
				if(target.isOnline()) {
					if(sender instanceof Player) {
						target.sendMessage(ChatColor.RED + ((Player) sender).getName() + " has sent you " + args[1] + " hearts!");
					}else {
						target.sendMessage(ChatColor.RED + "The console has sent you " + args[1] + " hearts!");
					}
					target.playSound(target.getLocation(), Sound.LAVA_POP, 200, 200);
				}
				sender.sendMessage(ChatColor.GREEN + args[0] + " just received " + args[1] + " hearts from you!");
			} catch(Exception e) {
				sender.sendMessage(ChatColor.RED + "usage: /givehearts <Player> <amount>\n <Player>: Add the hearts to this player\n <amount>: how many hearts to add");
			}
			return true;
		}else
		if(cmd.getName().equalsIgnoreCase("takehearts")) { 
			if(!sender.hasPermission("hearts.admin")) {
				sender.sendMessage(ChatColor.RED + "You cannot use this command!");
				return true;
			}else if(args.length != 2) {
				sender.sendMessage(ChatColor.RED + "usage: /takehearts <Player> <amount>");
				return true;
			}
			Player target = Bukkit.getPlayer(args[0]);
			if(target == null || !hearts.contains(target.getUniqueId().toString())) {
				sender.sendMessage(ChatColor.RED + "Player " + args[0] + " not found!");
				return true;
			}
			try {
				// Removing at least the whole balance clamps to zero: a balance of 3 minus 5 gives
				// 0, while a balance of 5 minus 2 gives 3.
				if(hearts.getInt(target.getUniqueId().toString() + ".hearts") <= Integer.parseInt(args[1])) {
					hearts.set(target.getUniqueId().toString() + ".hearts", 0);
					if(target.isOnline()) {
						if(sender instanceof Player) {
							target.sendMessage(ChatColor.RED + ((Player) sender).getName() + " took all your hearts!");
						}else {
							target.sendMessage(ChatColor.RED + "The Console took all you hearts!");
						}
					}
					sender.sendMessage(ChatColor.GREEN + "Took all hearts from " + args[0]);
				}else {
					hearts.set(target.getUniqueId().toString() + ".hearts", hearts.getInt(target.getUniqueId().toString() + ".hearts") - (Integer.parseInt(args[1])));
					if(target.isOnline()) {
						if(sender instanceof Player) {
							target.sendMessage(ChatColor.RED + ((Player) sender).getName() + " took " + args[1] + " of your hearts!");
						}else {
							target.sendMessage(ChatColor.RED + "The Console took " + args[1] + " hearts off you!");
						}
					}
					sender.sendMessage(ChatColor.GREEN + "Took off " + args[1] + " hearts from " + args[0] + "!");
				}
			} catch(Exception e) {
				sender.sendMessage(ChatColor.RED + "usage: /takehearts <Player> <amount>\n <Player>: Take the hearts off this player\n <amount>: how many hearts to take");
			}
			return true;
		}else
		if(cmd.getName().equalsIgnoreCase("giveheart")) { 
			if(!(sender instanceof Player)) {
				sender.sendMessage("Only players can use this command!");
				return true;
			}
			Player p = (Player) sender;
			if(!p.hasPermission("hearts.use")) {
				p.sendMessage(ChatColor.RED + "You cannot use this command!");
				return true;
			}else if(args.length != 1) {
				p.sendMessage(ChatColor.RED + "usage: /giveheart <Player>");
				return true;
			}
			// A sender with no profile reads as 0 here and gets this message.
			if(hearts.getInt(p.getUniqueId().toString() + ".hearts") < 1) {
				p.sendMessage(ChatColor.RED + "You do not have any hearts to give away!");
				return true;
			}
			Player target = Bukkit.getPlayer(args[0]);
			// Compares UUID strings so a player cannot send a heart to themselves, whatever name
			// spelling they use.
			if(target != null && target.getUniqueId().toString().equals(p.getUniqueId().toString())) {
				p.sendMessage(ChatColor.RED + "You cannot send yourself hearts!");
				return true;
			}else if(target == null || !hearts.contains(target.getUniqueId().toString())) {
				p.sendMessage(ChatColor.RED + "Player " + args[0] + " not found!");
				return true;
			}
			// One heart moves from sender to target. The sender's balance was checked above to be
			// at least 1.
			hearts.set(target.getUniqueId().toString() + ".hearts", hearts.getInt(target.getUniqueId().toString() + ".hearts")+1);
			hearts.set(p.getUniqueId().toString() + ".hearts", hearts.getInt(p.getUniqueId().toString() + ".hearts")-1);
			if(target.isOnline()) {
				target.sendMessage(ChatColor.GOLD + "You have just received a heart from " + ChatColor.BOLD + ChatColor.RED + p.getName() + ChatColor.RESET + ChatColor.GOLD + "!\n use '/useheart' to get an award with it!");
				target.playSound(target.getLocation(), Sound.CHICKEN_EGG_POP, 200, 200);
			}
			p.sendMessage(ChatColor.GREEN + "You sent a heart to " + args[0] + "!");
			return true;
		}else
		if(cmd.getName().equalsIgnoreCase("useheart")) { 
			if(!(sender instanceof Player)) {
				sender.sendMessage("Only players can use this command!");
				return true;
			}
			Player p = (Player) sender;
			if(!p.hasPermission("hearts.use")) {
				p.sendMessage(ChatColor.RED + "You cannot use this command!");
				return true;
			}else if(hearts.getInt(p.getUniqueId().toString() + ".hearts") < 1) {
				p.sendMessage(ChatColor.RED + "You don't have enough hearts to use this command!");
				return true;
			}
			// A non-empty heart-used.command takes priority and runs as the console. Otherwise
			// heartcommand is turned into an item given directly.
			String command = config.getString("heart-used.command");
			if(command != null && !command.equalsIgnoreCase("")) {
				// replaceAll takes regular expressions whose parentheses only group, so each
				// occurrence of the text PLAYER or DISPLAYNAME is replaced.
				Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), config.getString("heart-used.command").replaceAll("(PLAYER)", p.getName()).replaceAll("(DISPLAYNAME)", p.getDisplayName()));
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("heart-used.message")));
				hearts.set(p.getUniqueId().toString() + ".hearts", hearts.getInt(p.getUniqueId().toString() + ".hearts")-1);
				return true;
			}
			command = config.getString("heart-used.heartcommand");
			// expected format: "give <material> <amount>"
			if(command.startsWith("give")) {
				// With the default "give diamond 10", splitting on spaces gives the material name
				// DIAMOND after upper-casing and an amount of 10.
				ItemStack itm = new ItemStack(Material.getMaterial(command.split(" ")[1].toUpperCase()), Integer.parseInt(command.split(" ")[2]));
				p.getInventory().addItem(itm);
			}
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("heart-used.message")).replaceAll("(PLAYER)", p.getName()).replaceAll("(DISPLAYNAME)", p.getDisplayName()));
			hearts.set(p.getUniqueId().toString() + ".hearts", hearts.getInt(p.getUniqueId().toString() + ".hearts")-1);
			return true;
		}else
		if(cmd.getName().equalsIgnoreCase("hearts")) { 
			if(!sender.hasPermission("hearts.use")) {
				sender.sendMessage(ChatColor.RED + "You do not have permission for this command!");
				return true;
			}
			// Only admins can look up another player. A non-admin who passes a name falls through
			// and sees their own balance.
			if(args.length == 1 && sender.hasPermission("hearts.admin")) {
				Player target = Bukkit.getPlayer(args[0]);
				if(target == null || !hearts.contains(target.getUniqueId().toString())) {
					sender.sendMessage(ChatColor.RED + "Could not find " + args[0] + "'s profile!");
					return true;
				}
				sender.sendMessage(ChatColor.GREEN + args[0] + " has " + hearts.getInt(target.getUniqueId().toString() + ".hearts") + " hearts!");
			}else {
				if(!(sender instanceof Player)) {
					sender.sendMessage(ChatColor.RED + "Only players can use this command!");
					return true;
				}
				Player p = (Player) sender;
				if(!hearts.contains(p.getUniqueId().toString())) {
					p.sendMessage(ChatColor.RED + "Could not find your profile!");
					return true;
				}
				p.sendMessage(ChatColor.GREEN + "You have " + hearts.getInt(p.getUniqueId().toString() + ".hearts") + " hearts!");
			}
			return true;
		}else
		if(cmd.getName().equalsIgnoreCase("data")) { 
			if(!sender.hasPermission("hearts.admin")) {
				sender.sendMessage(ChatColor.RED + "You cannot use this command!");
				return true;
			}else if(args.length < 1) {
				sender.sendMessage(ChatColor.RED + "usage: /data <player>");
				return true;
			}
			Player target = Bukkit.getPlayer(args[0]);
			if(target == null || !hearts.contains(target.getUniqueId().toString())) {
				sender.sendMessage(ChatColor.RED + "Could not find " + args[0] + "'s profile!");
				return true;
			}
			sender.sendMessage(ChatColor.GREEN + " --- " + ChatColor.GOLD + target.getName() + ChatColor.GREEN + " --- ");
			sender.sendMessage(ChatColor.GREEN + "Hearts: " + ChatColor.GOLD + hearts.getInt(target.getUniqueId().toString() + ".hearts"));
			sender.sendMessage(ChatColor.GREEN + "Playtime: " + ChatColor.GOLD + hearts.getInt(target.getUniqueId().toString() + ".playtime.time") + "s");
			sender.sendMessage(ChatColor.GREEN + "Joins: " + ChatColor.GOLD + hearts.getInt(target.getUniqueId().toString() + ".joins.joins"));
			
			// Adds both milestone counters, and one more while first-time-playing is currently on,
			// whether or not this player actually got that heart.
			int received = hearts.getInt(target.getUniqueId().toString() + ".playtime.received")+hearts.getInt(target.getUniqueId().toString() + ".joins.received");
			if(config.getBoolean("heart-receiving.first-time-playing")) {
				received++;
			}
			sender.sendMessage(ChatColor.GREEN + "Received hearts: " + ChatColor.GOLD + received);
			return true;
		}
		if(cmd.getName().equalsIgnoreCase("cleardata")) { 
			if(!sender.hasPermission("hearts.admin")) {
				sender.sendMessage(ChatColor.RED + "You cannot use this command!");
				return true;
			}else if(args.length < 1) {
				sender.sendMessage(ChatColor.RED + "usage: /cleardata <player>");
				return true;
			}
			Player target = Bukkit.getPlayer(args[0]);
			if(target == null || !hearts.contains(target.getUniqueId().toString())) {
				sender.sendMessage(ChatColor.RED + "Could not find " + args[0] + "'s profile!");
				return true;
			}
			// Setting the UUID section to null removes the whole profile. The next join recreates
			// it if the player holds hearts.receive.
			hearts.set(target.getUniqueId().toString(), null);
			sender.sendMessage(ChatColor.RED + "Cleared " + args[0] + "'s profile!");
			return true;
		}
		return false;
	}
	
	@EventHandler
	public void join(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		// A brand-new player always gets a profile. A returning player without one, for example
		// after cleardata, gets one only with hearts.receive, and then also receives the
		// first-time heart if that option is on.
		if(!p.hasPlayedBefore() || (!hearts.contains(p.getUniqueId().toString()) && p.hasPermission("hearts.receive"))) {
			hearts.set(p.getUniqueId().toString() + ".hearts", 0);
			hearts.set(p.getUniqueId().toString() + ".playtime.time", 0);
			hearts.set(p.getUniqueId().toString() + ".playtime.received", 0);
			hearts.set(p.getUniqueId().toString() + ".joins.joins", 0);
			hearts.set(p.getUniqueId().toString() + ".joins.received", 0);
			if(config.getBoolean("heart-receiving.first-time-playing")) {
				hearts.set(p.getUniqueId().toString() + ".hearts", 1);
				p.sendMessage(ChatColor.GREEN + "Welcome to the server, " + p.getName() + "!\nYou have just received a heart for playing on this server for the first time!\nTo use the heart use '/useheart' and get an reward!" + "\nTo show your love to a player use '/giveheart <player>'!");
			}
		}
		if(hearts.contains(p.getUniqueId().toString()) && p.hasPermission("hearts.receive")) {
			if(config.getBoolean("heart-receiving.playtime.enabled")) {
				// Milestones are checked only on join, at most one heart per counter each time.
				// Worked example: with time 120 and received 0, 7260 seconds is 121 minutes, which
				// is over 120, so a heart is paid and the next one needs more than 240 minutes.
				if(hearts.getInt(p.getUniqueId().toString() + ".playtime.time")/60 > (config.getInt("heart-receiving.playtime.time")*(hearts.getInt(p.getUniqueId().toString() + ".playtime.received")+1))) {
					hearts.set(p.getUniqueId().toString() + ".hearts", hearts.getInt(p.getUniqueId().toString() + ".hearts")+1);
					hearts.set(p.getUniqueId().toString() + ".playtime.received", hearts.getInt(p.getUniqueId().toString() + ".playtime.received")+1);
					p.sendMessage(ChatColor.GREEN + "You've just earned a heart for playing another " + config.getInt("heart-receiving.playtime.time") + " min on this server!\nTo use this heart and get an reward use '/useheart'!" + "\nTo show a player your love use '/giveheart <player>'!");
				}
			}
			if(config.getBoolean("heart-receiving.joins.enabled")) {
				// The count is read before this join is added. With amount 100 and received 0, the
				// stored count must already be 101, and joins are counted only while this reward
				// is enabled.
				if(hearts.getInt(p.getUniqueId().toString() + ".joins.joins") > (config.getInt("heart-receiving.joins.amount")*(hearts.getInt(p.getUniqueId().toString() + ".joins.received")+1))) {
					hearts.set(p.getUniqueId().toString() + ".hearts", hearts.getInt(p.getUniqueId().toString() + ".hearts")+1);
					hearts.set(p.getUniqueId().toString() + ".joins.received", hearts.getInt(p.getUniqueId().toString() + ".joins.received")+1);
					p.sendMessage(ChatColor.GREEN + "You've just earned a heart for  another " + config.getInt("heart-receiving.joins.amount") + " times on this server!\nTo use this heart and get an reward use '/useheart'!" + "\nTo show a player your love use '/giveheart <player>'!");
				}
				hearts.set(p.getUniqueId().toString() + ".joins.joins", hearts.getInt(p.getUniqueId().toString() + ".joins.joins")+1);
			}
		}
	}
	
	public static void registerToConfig() {
		// Defaults are written per section, only when the whole section is missing, so existing
		// values in a section are never overwritten.
		if(!config.contains("heart-receiving")) {
			config.set("heart-receiving.playtime.enabled", true);
			config.set("heart-receiving.playtime.time", 120);
			config.set("heart-receiving.joins.enabled", false);
			config.set("heart-receiving.joins.amount", 100);
			config.set("heart-receiving.first-time-playing", true);
		}
		if(!config.contains("heart-used")) {
			config.set("heart-used.command", "");
			config.set("heart-used.heartcommand", "give diamond 10");
			config.set("heart-used.message", "&cYou have used up a heart and received 10 diamonds!");
		}
		// Saving through con writes this object because createConfig returned the same instance
		// that the tracked map holds.
		con.saveConfig("config.yml");
	}
}
