-- The module's tables in PostgreSQL; load into an empty database (README).
create table USE_Division (division_id bigserial primary key, name text not null);
create table USE_User (user_id bigserial primary key, screenname text not null unique, name text);
create table USE_Action (action_id bigserial primary key, actiondate timestamp not null, user_id bigint not null references USE_User);
create table USE_UserCategoryDivision (usercategorydivision_id bigserial primary key, user_id bigint not null references USE_User, division_id bigint not null references USE_Division, action_off_id bigint references USE_Action, lastvisited text);
create table USE_Structure (structure_id bigserial primary key, division_id bigint references USE_Division, parent_id bigint references USE_Structure, name text, action_id bigint references USE_Action, row integer, col integer);
create table USE_StructureGroup (structure_id bigint primary key references USE_Structure, structuregroupname_id bigint not null);
create table USE_ColumnValue (columnvalue_id bigserial primary key, columnstyle_id bigint not null, value text);
-- actiontype_id says what parent_id and structure_id are (see DESIGN)
create table USE_ActionLog (actionlog_id bigserial primary key, parent_id bigint, structure_id bigint, actiontype_id bigint not null, active boolean not null, action_id bigint references USE_Action);
create table FWA_Reason (reason_id bigserial primary key, division_id bigint not null references USE_Division, type_id bigint not null, name text, description text, state_id bigint not null, sendmail boolean not null, action_id bigint not null references USE_Action, action_off_id bigint references USE_Action);
create table FWA_Batch (batch_id bigserial primary key, division_id bigint not null references USE_Division, batch text not null, cellline text, catalognumber text, parent_id bigint references FWA_Batch, qcrequired boolean not null, action_id bigint not null references USE_Action, action_off_id bigint references USE_Action);
create table FWA_HBatch (hbatch_id bigserial primary key, batch_id bigint not null references FWA_Batch, batch text, cellline text, catalognumber text, action_id bigint references USE_Action);
create table FWA_Shipping (shipping_id bigserial primary key, division_id bigint not null references USE_Division, reason_id bigint not null references FWA_Reason, description text, cdate text, removal text, action_id bigint not null references USE_Action, action_off_id bigint references USE_Action);

-- a vial: a structure with a position in its plate
create view V_VialPosition as select structure_id as vial_id, parent_id as plate_id, row, col from USE_Structure where row is not null;

-- the batch and all batches below it
create function BatchTreeId(bigint) returns table (structure_id bigint, parent_id bigint, name text) as $$
with recursive tree as (select batch_id, parent_id, batch from FWA_Batch where batch_id=$1
union all select ba.batch_id, ba.parent_id, ba.batch from FWA_Batch ba, tree where ba.parent_id=tree.batch_id)
select * from tree $$ language sql;

-- the batch and all batches above it
create function BatchPathId(bigint) returns table (structure_id bigint, parent_id bigint, name text) as $$
with recursive path as (select batch_id, parent_id, batch from FWA_Batch where batch_id=$1
union all select ba.batch_id, ba.parent_id, ba.batch from FWA_Batch ba, path where ba.batch_id=path.parent_id)
select * from path $$ language sql;
