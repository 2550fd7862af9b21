-- Stand-in for the app chat server's custom stanzas (Prosody module):
-- * every chat message a user sends is stamped <version xmlns="sx:offline">epoch ms</version>
--   (strictly increasing), kept for its recipient and acked to the sender by a message from the
--   domain carrying the same id;
-- * the recipient drops a kept message with <fin version=".."/>, or pages through what it missed
--   with <amount/> and <page version=".." limit=".."/> (a page drops what is at or below version).
local st = require "util.stanza";
local jid_split = require "util.jid".split;
local NS = "sx:offline";
local host = module.host;
local store = module:open_store("sx_sync"); -- user -> { items = { { v = version, s = stanza } } }

local last_version = 0;
local function next_version()
	local now = math.floor(require "util.time".now() * 1000);
	if now <= last_version then now = last_version + 1; end
	last_version = now;
	return now;
end

local function load(user) return store:get(user) or { items = {} }; end

local function keep(user, test)
	local data, kept = load(user), {};
	for _, item in ipairs(data.items) do
		if test(item) then table.insert(kept, item); end
	end
	data.items = kept;
	store:set(user, data);
	return data;
end

local function handle_chat(event)
	local origin, stanza = event.origin, event.stanza;
	if stanza.attr.type ~= "chat" or not stanza:get_child("body") then return; end
	local node = jid_split(stanza.attr.to);
	if not node then return; end
	local v = next_version();
	stanza:add_direct_child(st.stanza("version", { xmlns = NS }):text(tostring(v)));
	local data = load(node);
	table.insert(data.items, { v = v, s = st.preserialize(stanza) });
	store:set(node, data);
	if origin and origin.type == "c2s" and stanza.attr.id then
		origin.send(st.message({ from = host, to = origin.full_jid, id = stanza.attr.id }));
	end
end -- falls through: mod_message delivers it to the recipient's online resources
module:hook("message/bare", handle_chat, 10);
module:hook("message/full", handle_chat, 10);

-- kept already: no bounce to the sender when the recipient is offline
module:hook("message/offline/handle", function(event)
	if event.stanza.attr.type == "chat" then return true; end
end, 10);

module:hook("iq-get/self/" .. NS .. ":amount", function(event)
	local data = load(event.origin.username);
	event.origin.send(st.reply(event.stanza):tag("amount", { xmlns = NS, amount = tostring(#data.items) }));
	return true;
end);

module:hook("iq-get/self/" .. NS .. ":page", function(event)
	local origin, req = event.origin, event.stanza.tags[1];
	local version = tonumber(req.attr.version) or 0;
	local data = keep(origin.username, function(item) return item.v > version; end);
	local limit, n = tonumber(req.attr.limit) or 30, 0;
	local items = st.stanza("items", { xmlns = NS });
	for _, item in ipairs(data.items) do
		if n >= limit then break; end
		items:add_direct_child(st.deserialize(item.s));
		n = n + 1;
	end
	items.attr.count = tostring(n);
	origin.send(st.reply(event.stanza):add_child(items));
	return true;
end);

module:hook("iq-set/self/" .. NS .. ":fin", function(event)
	local version = tonumber(event.stanza.tags[1].attr.version) or -1;
	keep(event.origin.username, function(item) return item.v ~= version; end);
	event.origin.send(st.reply(event.stanza));
	return true;
end);
